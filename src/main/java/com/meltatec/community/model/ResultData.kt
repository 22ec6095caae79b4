/*
 * Paging block whose counters are nullable Doubles, holding a list of MessagePopModel entries.
 */
package com.meltatec.community.model

class ResultData {
    var size: Double? = null
    var pageSize: Double? = null
    var pageNum: Double? = null
    var list: List<MessagePopModel>? = null
}
