/*
 * Consult filter response holding the available tags and the consult types.
 */
package com.norvetia.muma.mvp.model

data class ConsultFilterWrapper(val code: String, val message: String, val data: ConsultResult) {
    data class ConsultResult(val tags:List<String>,val types:List<ConsultTypes>){
        /**
         * selected defaults to false and can be changed after the object is built.
         */
        data class ConsultTypes(val name: String,val type: Int,var selected:Boolean = false)
    }
}
