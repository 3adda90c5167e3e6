package com.torlelia.englishdaren.Common;

/**
 * A dotted version such as "1.5.0". Versions compare part by part as numbers, so "1.10" is newer
 * than "1.9", and a missing part counts as 0.
 */
public class Version implements Comparable<Version> {
    private final String[] parts;

    public Version(String version) {
        parts = version.trim().split("\\.");
    }

    @Override
    public int compareTo(Version other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int compared = Integer.compare(part(i), other.part(i));
            if (compared != 0) return compared;
        }
        return 0;
    }

    private int part(int index) {
        return index < parts.length ? Integer.parseInt(parts[index]) : 0;
    }
}
