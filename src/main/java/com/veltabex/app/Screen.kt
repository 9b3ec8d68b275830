/*
 * Declares five named screens as an enum, in fixed declaration order.
 */
package com.veltabex.app

enum class Screen { RandomAlbums, Library, FrenchPress, Boosted, Settings }
