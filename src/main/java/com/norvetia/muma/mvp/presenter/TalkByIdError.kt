package com.norvetia.muma.mvp.presenter

// Failures are already reported by generalAnalysisResponse; nothing more to do here.
internal object TalkByIdError:(String) -> Unit{
    /**
     * Ignores msg; one shared object instance serves every failed response.
     */
    override fun invoke(msg: String) {}
}
