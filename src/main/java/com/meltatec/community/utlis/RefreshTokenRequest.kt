package com.meltatec.community.utlis

import com.meltatec.community.networks.HashMapNull

/**
 * @description：刷新token
 */
class RefreshTokenRequest : HashMapNull()
