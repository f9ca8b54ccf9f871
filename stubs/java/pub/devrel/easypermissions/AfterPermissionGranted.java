/*
 * Stand-in for pub.devrel:easypermissions (the support-library versions are not served; 3.x needs
 * AndroidX). Marks a method that EasyPermissions calls once every permission of its request code
 * is granted.
 */
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
