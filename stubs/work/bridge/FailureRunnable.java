// Stand-in for an AndroidX generated lambda class: a Runnable whose kind selects the action on target.
package work.bridge;

import controllers.SignInIntentController;

import dev.fluttercommunity.workmanager.BackgroundWorker;

import signin.ExceptionFactory;

import work.FailureResult;

public final class FailureRunnable implements Runnable {
   private static final String START_FAILED_TYPE = "android.credentials.GetCredentialException.TYPE_UNKNOWN";
   private static final String START_FAILED_MESSAGE = "Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.";

   public final Object target;
   public final int kind;

   public FailureRunnable(Object target, int kind) {
      this.target = target;
      this.kind = kind;
   }

   @Override
   public void run() {
      switch (kind) {
         // The sign-in activity could not be started: the controller's callback hears of it.
         case 8:
            ((BeginSignInController) target).getCallback().onError(ExceptionFactory.create(START_FAILED_TYPE, START_FAILED_MESSAGE));
            break;
         case 11:
            ((SignInIntentController) target).getCallback().onError(ExceptionFactory.create(START_FAILED_TYPE, START_FAILED_MESSAGE));
            break;
         // The workmanager BackgroundWorker's timeout ran out before the Dart side was ready: the worker fails.
         case 3:
            BackgroundWorker.finish((BackgroundWorker) target, new FailureResult(), 0, 4);
            break;
         default:
            break;
      }
   }
}
