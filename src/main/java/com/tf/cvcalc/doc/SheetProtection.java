package com.tf.cvcalc.doc;

/**
 * The protection options of a sheet: the password hash and the option flags as the files store
 * them (1 objects, 4 format cells, 8 format columns, 16 format rows, 32 insert columns, 64 insert
 * rows, 256 delete columns, 512 delete rows, 1024 select locked cells, 2048 sort, 16384 select
 * unlocked cells). Whether the sheet is protected at all is the sheet's own flag.
 */
public class SheetProtection {

    private int flags;
    private String password;
    private boolean passwordEnabled;

    /** True if the flag bit is set. */
    public boolean isLocked(int flag) {
        // With several bits in flag, true if any of them is set: isLocked(4 | 8) is true when only
        // 8 is set.
        return (flags & flag) != 0;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /** The password hash as a decimal number; null if none. */
    public String getPassword() {
        return password;
    }

    /** Sets the password hash, a decimal number, and enables it. */
    public void setPassword(String password) {
        this.password = password;
        // A non-null password enables it and null disables it. An empty string counts as enabled,
        // yet hasPassword returns false for it.
        this.passwordEnabled = password != null;
    }

    public boolean hasPassword() {
        return password != null && password.length() > 0;
    }

    public boolean isPasswordEnabled() {
        return passwordEnabled;
    }

    public void setPasswordEnabled(boolean passwordEnabled) {
        this.passwordEnabled = passwordEnabled;
    }
}
