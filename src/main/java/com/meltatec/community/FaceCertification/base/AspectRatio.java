package com.meltatec.community.FaceCertification.base;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.Dimensions;
import unnamed.IntMap;

/**
 * 相机宽高比
 */
public class AspectRatio implements Comparable<AspectRatio>, Parcelable {

    // @formatter:off
    /**
     * Cache of ratios, keyed by width and then by height.
     */
    public static final IntMap<IntMap<AspectRatio>> ratioCache = new IntMap<>(16);
    // @formatter:on

    @SuppressWarnings("NullableProblems")
    public static final Creator<AspectRatio> CREATOR = new Creator<AspectRatio>() {
        @Override
        public AspectRatio createFromParcel(Parcel in) {
            return of(in.readInt(), in.readInt());
        }

        @Override
        public AspectRatio[] newArray(int size) {
            return new AspectRatio[size];
        }
    };

    public final int width; // 宽

    public final int height; // 高

    public AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns an instance of an {@link AspectRatio}.
     *
     * @param width  The width.
     * @param height The height.
     * @return The aspect ratio.
     */
    public static AspectRatio of(int width, int height) {
        int gcd = gcd(width, height); // 计算最大公约数
        width /= gcd; // 获取最小整数宽度
        height /= gcd; // 获取最小整数高度
        IntMap<AspectRatio> arMap = ratioCache.get(width); // 检查缓存中是否有宽度相等的比例
        if (arMap == null) { // 如果缓存中不存在此目标宽度的比例
            AspectRatio ratio = new AspectRatio(width, height); // 创建新比例
            arMap = new IntMap<>(); // 创建新缓存级别
            arMap.put(height, ratio); // 添加新缓存级别
            ratioCache.put(width, arMap); // 加入缓存
            return ratio;
        }
        AspectRatio ratio = arMap.get(height); // 检查该级别的缓存中是否有该比例的高度
        if (ratio == null) {
            ratio = new AspectRatio(width, height); // 创建新比例
            arMap.put(height, ratio);
        }
        return ratio;
    }

    @Override
    public int compareTo(AspectRatio another) {
        if (equals(another)) {
            return 0;
        } else if (this.getRatio() - another.getRatio() > 0) {
            return 1;
        }
        return -1;
    }

    /**
     * Checks whether the given size has this aspect ratio.
     *
     * @param size The size to check.
     * @return True if the given size has this aspect ratio.
     */
    public boolean matches(Dimensions size) {
        int gcd = gcd(size.getWidth(), size.getHeight());
        int x = size.getWidth() / gcd;
        int y = size.getHeight() / gcd;
        return width == x && height == y;
    }

    /**
     * 比较两个宽高比是否相等
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (obj instanceof AspectRatio) {
            AspectRatio ratio = (AspectRatio) obj;
            return width == ratio.width && height == ratio.height;
        }
        return false;
    }

    /**
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
    }

    /**
     * @return The float value of this aspect ratio.
     */
    public float getRatio() {
        return (float) width / height;
    }

    /**
     * Computes GCD of two integers.
     */
    public static int gcd(int a, int b) {
        while (b != 0) {
            int c = a;
            a = b;
            b = c % b;
        }
        return a;
    }

    /**
     * 覆盖了Object的toString,提高了可读性。
     *
     * @see Object#toString()
     */
    @Override
    public String toString() {
        return width + ":" + height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
