package app.alarm;

import com.hammel.kasir_rental_by_hammel.AlarmPlaybackService;

import kotlin.jvm.functions.Function2;

/** A player error of one alarm: target is the AlarmPlaybackService that plays it. */
public final class DispatchFunction implements Function2<Object, Object, Object> {
   public final Object target;

   public DispatchFunction(Object target) {
      this.target = target;
   }

   @Override
   public Object invoke(Object eventId, Object message) {
      // The error is kept as the record's lastNativeError, then the alarm is ended.
      AlarmPlaybackService service = (AlarmPlaybackService) target;
      service.getStore().recordError((String) eventId, (String) message);
      service.endEvent((String) eventId);
      return null;
   }
}
