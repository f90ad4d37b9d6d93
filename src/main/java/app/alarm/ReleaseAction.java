package app.alarm;

import com.hammel.kasir_rental_by_hammel.AlarmPlaybackService;

import dev.fluttercommunity.workmanager.BackgroundWorker;

import kotlin.jvm.functions.Function1;

import work.FailureResult;
import work.SuccessResult;

/** kind 0: target is the AlarmPlaybackService; invoke(eventId) finishes that alarm. */
public final class ReleaseAction implements Function1<Object, Object> {
   public final Object target;
   public final int kind;

   public ReleaseAction(Object target, int kind) {
      this.target = target;
      this.kind = kind;
   }

   @Override
   public Object invoke(Object arg) {
      // kind 6: target is a BackgroundWorker and arg the Dart side's reply to its task: true
      // succeeds it; false or an exception fails it.
      if (kind == 6) {
         BackgroundWorker.finish((BackgroundWorker) target, Boolean.TRUE.equals(arg) ? new SuccessResult() : new FailureResult(), 0, 4);
         return null;
      }
      // The alarm played to its end: record completed, notification removed, and the service
      // stops once nothing plays.
      ((AlarmPlaybackService) target).finishEvent((String) arg);
      return null;
   }
}
