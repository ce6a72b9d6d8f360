/*
 * Factory function object; each invocation constructs and returns a new SquareModel instance.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.SquareModel

internal object SquareModelFactory : () -> SquareModel {

    override fun invoke(): SquareModel {
        return SquareModel()
    }

}
