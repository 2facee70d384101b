/* Stand-in for the sound engine's native libraries libfmod.so and libfmodstudio.so, which
 * MainActivity loads in its static block. Plain stand-in: the game's Java side calls none of
 * their functions, so the libraries only have to load. */
#include <jni.h>
