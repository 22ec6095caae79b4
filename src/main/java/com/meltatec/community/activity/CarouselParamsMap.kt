/*
 * Declares a parameter map type that inherits all behavior from HashMapNull.
 */
package com.meltatec.community.activity

import com.meltatec.community.networks.HashMapNull

class CarouselParamsMap:HashMapNull()
