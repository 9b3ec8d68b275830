/*
 * Gives every item a null content type, so all items share one.
 */
package com.veltabex.app.ui.screens.boosted

val NullContentType: (Any?) -> Any? = { null }
