/*
 * An action with no effect; ShowErrorHandler passes it as the snackbar's OK action.
 */
package com.dorroro.detail.ui

object NoOpAction : () -> Unit {
    override fun invoke() {}
}
