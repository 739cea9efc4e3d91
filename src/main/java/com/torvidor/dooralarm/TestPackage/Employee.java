/*
 * Read-only holder of a name and a boolean gender flag; no member here assigns either field.
 */
package com.torvidor.dooralarm.TestPackage;

public class Employee {
    private String name;
    private boolean gender;

    public String getName() {
        return name;
    }

    public boolean isGender() {
        return gender;
    }
}
