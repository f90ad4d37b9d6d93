package maindispatch

import android.os.Handler

/** The main thread's dispatcher: its tasks run on handler. */
class HandlerDispatcher(val handler: Handler)
