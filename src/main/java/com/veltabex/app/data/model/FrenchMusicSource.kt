/*
 * Fixed set of pick sources, each with a display label, an opaque ARGB color for Compose, and a
 * short description.
 */
package com.veltabex.app.data.model

import androidx.compose.ui.graphics.Color

// ─── French Pick Models ───────────────────────────────────────────────────────

enum class FrenchMusicSource(val displayName: String, val color: Color, val description: String) {
    GONZAI("Gonzaï", Color(0xFFE53935), "Niche French alternative & indie"),
    TSUGI("Tsugi", Color(0xFF1E88E5), "Electronic, club & pop"),
    MAGIC_RPM("Magic RPM", Color(0xFF43A047), "Underground, avant-garde"),
    /**
     * Unlike the three entries above, this one names no publication and points to seed artists
     * instead.
     */
    SIMILARITY("Similar to…", Color(0xFF8E24AA), "Based on your seed artists"),
}
