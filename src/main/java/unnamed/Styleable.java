package unnamed;

import com.meltatec.community.R;

/** The attribute arrays that the custom views read under this name: the R.styleable values. */
public final class Styleable {
    public static final int[] CustomCancelView = R.styleable.CustomCancelView;
    public static final int[] SpeedDialOverlayLayout = R.styleable.SpeedDialOverlayLayout;
    public static final int[] StateImageView = R.styleable.StateImageView;
}
