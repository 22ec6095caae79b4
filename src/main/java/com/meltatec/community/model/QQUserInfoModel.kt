/*
 * Mutable holder for user profile fields named after snake_case keys. ret and is_lost default to 0
 * and the rest to empty strings, including flag-like fields such as vip and level.
 */
package com.meltatec.community.model

class QQUserInfoModel {
    var ret: Int = 0
    var msg: String = ""
    var is_lost: Int = 0
    var nickname: String = ""
    var gender: String = ""
    var province: String = ""
    var city: String = ""
    var figureurl: String = ""
    var figureurl_1: String = ""
    var figureurl_2: String = ""
    var figureurl_qq_1: String = ""
    var figureurl_qq_2: String = ""
    var is_yellow_vip: String = ""
    var vip: String = ""
    var yellow_vip_level: String = ""
    var level: String = ""
    var is_yellow_year_vip: String = ""
}
