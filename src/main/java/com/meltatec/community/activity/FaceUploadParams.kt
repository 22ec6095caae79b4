/*
 * Parameter map type built on HashMapNull; PictureUploadBuilder fills it with stored ids.
 */
package com.meltatec.community.activity

import com.meltatec.community.networks.HashMapNull

class FaceUploadParams:HashMapNull()
