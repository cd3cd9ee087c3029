/*
 * Stand-in for LiteOrm's AssignType (LiteOrm is not served by any registry reached here).
 */
package com.litesuits.orm.db.enums;

public enum AssignType {
    /** The database numbers the row; the number is written back into the object on insert. */
    AUTO_INCREMENT
}
