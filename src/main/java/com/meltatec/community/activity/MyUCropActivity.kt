package com.meltatec.community.activity

import com.yalantis.ucrop.UCropActivity

/**
 * The crop screen (uCrop) for the one picture a page picked or took; NativeApis (getImages,
 * openCamera) and ImageCropCallback start it for UCrop.REQUEST_CROP.
 */
class MyUCropActivity : UCropActivity()
