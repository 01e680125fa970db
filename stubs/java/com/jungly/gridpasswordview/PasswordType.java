// Stand-in for GridPasswordView (com.jungly): the kind of characters the cells take.
package com.jungly.gridpasswordview;

/**
 * Only NUMBER exists; the library also has text types.
 */
public enum PasswordType {
    NUMBER
}
