package com.meltatec.community.utlis

import com.meltatec.community.networks.HashMapNull

class RefreshTokenParams : HashMapNull() {

}
