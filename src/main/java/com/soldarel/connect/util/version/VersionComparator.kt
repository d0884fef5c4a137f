package com.soldarel.connect.util.version

/**
 * Compares dotted version strings part by part as numbers, so "1.10" is greater than "1.9" and
 * "1.5" equals "1.5.0". A missing or non-numeric part counts as 0; a null version is lowest.
 */
class VersionComparator : Comparator<String?> {

    override fun compare(first: String?, second: String?): Int {
        if (first == null || second == null) {
            return when {
                first == second -> 0
                first == null -> -1
                else -> 1
            }
        }
        val firstParts = first.trim().split(".")
        val secondParts = second.trim().split(".")
        for (index in 0 until maxOf(firstParts.size, secondParts.size)) {
            val a = firstParts.getOrNull(index)?.trim()?.toIntOrNull() ?: 0
            val b = secondParts.getOrNull(index)?.trim()?.toIntOrNull() ?: 0
            if (a != b) return a.compareTo(b)
        }
        return 0
    }
}
