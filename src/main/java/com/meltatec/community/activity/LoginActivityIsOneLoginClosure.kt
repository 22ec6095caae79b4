package com.meltatec.community.activity

import com.meltatec.community.networks.HashMapNull

// 一键登录
class LoginActivityIsOneLoginClosure : HashMapNull()
