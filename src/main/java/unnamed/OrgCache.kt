/*
 * Decodes a URL-encoded string and pulls user and organization fields out of it by plain string
 * splitting, without a JSON parser, then saves them with SpUtils. The userInfo segment is read
 * first, and each of its seven fields is stored, empty when absent. Only when orgName comes out
 * empty is the ORGINFO segment read, and its name then overwrites the stored organization name.
 */
package unnamed

import android.net.Uri
import java.net.URLDecoder

class OrgCache {
    /**
     * The companion is named Parser, so callers reach the method as OrgCache.parse(value) without
     * creating an instance.
     */
    companion object Parser {

        /**
         * 解析并缓存用户数据
         */
        fun parse(orgCacheValue: String) {
            // URLDecoder turns %XX escapes into text and '+' into a space, so a literal plus is
            // lost; a malformed escape throws IllegalArgumentException out of parse.
            val orgCacheValue = URLDecoder.decode(orgCacheValue, "UTF-8")

            Uri.parse(AppConfig.baseUrl + "?param=x" + orgCacheValue)
            //解析ORG_CACHE的值
            val params = orgCacheValue.split("userInfo=").last().split("}").first() + "}"
            // params is the text after the last "userInfo=" up to its first "}", with "}" added
            // back, so a nested object is cut short. Example for {"orgId":"12","memberId":"7"}:
            // orgId splits to 12","memberId":"7"} and then to 12, while memberId ends as 7"},
            // which removeSuffix trims to 7. The contains check matters because split().last() on
            // a missing key yields the whole string.
            var orgId = ""
            if (params.contains("orgId")) orgId = params.split("orgId\":\"").last().split("\",\"").first().removeSuffix("\"}")
            var memberId = ""
            if (params.contains("memberId")) memberId = params.split("memberId\":\"").last().split("\",\"").first().removeSuffix("\"}")
            var unitIds = ""
            if (params.contains("unitIds")) unitIds = params.split("unitIds\":\"").last().split("\",\"").first().removeSuffix("\"}")
            var unitNames = ""
            if (params.contains("unitNames")) unitNames = params.split("unitNames\":\"").last().split("\",\"").first().removeSuffix("\"}")
            var memberName = ""
            if (params.contains("memberName")) memberName = params.split("memberName\":\"").last().split("\",\"").first().removeSuffix("\"}")
            var memberNo = ""
            if (params.contains("memberNo")) memberNo = params.split("memberNo\":\"").last().split("\",\"").first().removeSuffix("\"}")
            var orgName = ""
            if (params.contains("orgName")) orgName = params.split("orgName\":\"").last().split("\",\"").first().removeSuffix("\"}")


            // Every key is written even when its value is empty, so values saved by an earlier
            // parse are cleared.
            SpUtils.put(AppConfigKeys.ORG_ID, orgId)
            SpUtils.put(AppConfigKeys.MEMBER_ID, memberId)
            SpUtils.put(AppConfigKeys.UNIT_IDS, unitIds)
            SpUtils.put(AppConfigKeys.UNIT_NAMES, unitNames)
            SpUtils.put(AppConfigKeys.MEMBER_NAME, memberName)
            SpUtils.put(AppConfigKeys.MEMBER_NO, memberNo)
            SpUtils.put(AppConfigKeys.ORG_NAME, orgName)

            if (orgName.isEmpty()) {
                val orgInfo = orgCacheValue.split("ORGINFO=").last().split("}").first() + "}"

                var orgTypeValue = ""
                if (orgInfo.contains("organizationTypeValue")) {
                    orgTypeValue = orgInfo.split("organizationTypeValue\":\"").last().split("\",\"").first().removeSuffix("\"}")
                }

                var organizationName = ""
                if (orgInfo.contains("organizationName")) {
                    organizationName = orgInfo.split("organizationName\":\"").last().split("\",\"").first().removeSuffix("\"}")
                }
                SpUtils.put(AppConfigKeys.ORG_TYPE_VALUE, orgTypeValue)
                // Replaces the empty ORG_NAME written above with organizationName, which may
                // itself be empty.
                SpUtils.put(AppConfigKeys.ORG_NAME, organizationName)
            }

        }
    }
}
