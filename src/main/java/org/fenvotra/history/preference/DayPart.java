/*
 * Two halves of the day, whose toString gives the plain constant names AM and PM.
 */
package org.fenvotra.history.preference;

public enum DayPart {
    AM, PM;

    @Override
    public String toString() {
        switch (this) {
            case AM:
                return "AM";
            case PM:
                return "PM";
        }
        throw new IllegalArgumentException();
    }
}
