/*
 * Carries QQUserInfoModel as a runtime type for generic JSON parsing.
 */
package com.meltatec.community.activity

import com.google.gson.reflect.TypeToken
import com.meltatec.community.model.QQUserInfoModel

class QQUserInfoType : TypeToken<QQUserInfoModel>()
