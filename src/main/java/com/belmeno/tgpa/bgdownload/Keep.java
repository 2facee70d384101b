package com.belmeno.tgpa.bgdownload;

/**
 * Marks classes whose names must survive code shrinking (callers outside the SDK reach them by name).
 */
public @interface Keep {
}
