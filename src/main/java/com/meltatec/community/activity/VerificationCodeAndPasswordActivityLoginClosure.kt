package com.meltatec.community.activity

import com.meltatec.community.networks.HashMapNull

// Parameter map for the login request; filled by LoginRequestMapper.
class VerificationCodeAndPasswordActivityLoginClosure : HashMapNull()
