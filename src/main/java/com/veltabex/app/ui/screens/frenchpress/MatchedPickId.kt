/*
 * Keys a MatchedPick by the id of its nested pick.
 */
package com.veltabex.app.ui.screens.frenchpress

import com.veltabex.app.data.model.MatchedPick

internal object MatchedPickId : (MatchedPick) -> Any? {
    override fun invoke(pick: MatchedPick): Any? = pick.pick.id
}
