/*
 * Nests one vote record (target, user and status) inside a voteJnl wrapper.
 */
package com.norvetia.muma.data.entity

data class VoteParams(val voteJnl:VoteInfo){

    data class VoteInfo(val targetGroup:Int,
                        val targetId:String,
                        val userId:String,
                        val voteStatus:String)
}
