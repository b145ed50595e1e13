/*
 * Unchecked exception whose message names the resource file that could not be found.
 */
package me.sollenix.system.addons.api;

public class ResourceNotFoundException extends RuntimeException {
    public ResourceNotFoundException(String fileName) {
        super("Resource not found " + fileName);
    }
}
