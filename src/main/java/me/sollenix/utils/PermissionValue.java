/*
 * Mutable pairing of a permission string with a value of any type, both set at construction and
 * replaceable through setters.
 */
package me.sollenix.utils;

public class PermissionValue<T> {
    private String permission;
    private T value;

    public PermissionValue(String permission, T value) {
        this.permission = permission;
        this.value = value;
    }

    public String getPermission() {
        return permission;
    }

    public T getValue() {
        return value;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
