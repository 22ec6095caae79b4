package com.meltatec.community.model

import android.graphics.drawable.Drawable

/** One item of a grid menu (the top-right menu, the share dialogs): its title and its icon. */
class RightItemModel(val title: String, val drawable: Drawable)
