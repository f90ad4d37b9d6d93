/*
 * Adapts four unrelated callback interfaces onto one object: create builds an executors component
 * from container lookups, onFailure forwards a failed task to the credential provider's failure
 * reporter, onMethodCall routes alarm channel calls to the dispatcher, and then chains an upload
 * onto a finished task. The slots are cast only when an entry point runs, so a wrong slot type
 * surfaces there as ClassCastException. Only then reads kind; the other entry points ignore it.
 */
package app.alarm;

import io.flutter.plugin.common.MethodResult;
import io.flutter.plugin.common.MethodCallHandler;

import app.worker.AlarmAudioPlayer;

import android.os.CancellationSignal;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.hammel.kasir_rental_by_hammel.MainActivity;

import engine.AlarmMethodDispatcher;

import components.ComponentFactory;
import components.Qualified;
import components.ComponentContainer;

import calls.MethodCall;

import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The four Object slots mean different things per entry point. create: four executor qualifiers.
 * onFailure: provider, cancellation signal, executor, callback. onMethodCall: activity, engine
 * client, audio player, sound store. then: uploader, endpoint or URL, a pass-through value,
 * progress callback.
 * Callers must fill them in that order.
 */
public final class ForwardingCallback implements MethodCallHandler, OnFailureListener, Continuation, ComponentFactory {
   // Selects the behaviour of then().
   public final int kind;
   public final Object first;
   public final Object second;
   public final Object third;
   public final Object fourth;

   public ForwardingCallback(Object first, Object second, Object third, Object fourth, int kind) {
       this.kind = kind;
       this.first = first;
       this.second = second;
       this.third = third;
       this.fourth = fourth;
   }

   /**
    * Each qualifier fetches its executor from the container, along with the app and a provider for
    * HeartBeatController. The fourth lookup must yield a ScheduledExecutorService, and all six
    * values go into the new ExecutorsComponent.
    */
   @Override
   public Object create(ComponentContainer container) {
       Qualified blockingExecutor = (Qualified) first;
       Qualified lightweightExecutor = (Qualified) second;
       Qualified backgroundExecutor = (Qualified) third;
       Qualified scheduledExecutor = (Qualified) fourth;
       platform.PlatformApp app = (platform.PlatformApp) container.get(platform.PlatformApp.class);
       components.Provider componentProvider = container.getProvider(components.HeartBeatController.class);
       Executor blocking = (Executor) container.get(blockingExecutor);
       Executor lightweight = (Executor) container.get(lightweightExecutor);
       Executor background = (Executor) container.get(backgroundExecutor);
       ScheduledExecutorService scheduled = (ScheduledExecutorService) container.get(scheduledExecutor);
       return new components.ExecutorsComponent(blocking, lightweight, background, scheduled, componentProvider, app);
   }

   /**
    * Passes the exception together with the provider, cancellation signal, executor and callback
    * straight to reportFailure, and does nothing else.
    */
   @Override
   public void onFailure(Exception exception) {
       CredentialProviderPlayServicesImpl.reportFailure(
           (CredentialProviderPlayServicesImpl) first,
           (CancellationSignal) second,
           (Executor) third,
           (androidx.credentials.CredentialManagerCallback) fourth,
           exception
       );
   }

   /**
    * On the success path nothing is sent to result here, so answering the call is left entirely to
    * AlarmMethodDispatcher.handle.
    */
   @Override
   public void onMethodCall(MethodCall call, MethodResult result) {
       MainActivity activity = (MainActivity) first;
       AlarmScheduler alarmEngineClient = (AlarmScheduler) second;
       AlarmAudioPlayer audioPlayer = (AlarmAudioPlayer) third;
       CustomSoundStore customSoundStore = (CustomSoundStore) fourth;

       // Any Throwable from dispatch becomes one result.error call with code ALARM_NATIVE_ERROR.
       try {
           AlarmMethodDispatcher.handle(
               activity,
               alarmEngineClient,
               audioPlayer,
               customSoundStore,
               call,
               result
           );
           return;
       } catch (Throwable throwable) {
           // A throwable without a message gets the fixed fallback text instead, and the error
           // details argument is always null.
           String message = throwable.getMessage();
           result.error(
               "ALARM_NATIVE_ERROR",
               message == null ? "Android Alarm Engine gagal." : message,
               null
           );
       }
   }

   /**
    * Kind 2 treats the second slot as a string endpoint and resolves it with urlFor before
    * uploading; every other kind treats it as a ready URL. Both branches pass the antecedent
    * task's UploadInfo result to upload.
    */
   @Override
   public Object then(Task task) {
       switch (kind) {
           case 2: {
               upload.HttpUploader baseUploader = (upload.HttpUploader) first;
               String endpoint = (String) second;
               upload.UploadProgressListener progressCallback = (upload.UploadProgressListener) fourth;
               Task uploadTask;
               // A failed antecedent becomes a failed task carrying the same exception, so upload
               // is skipped and the error reaches the next stage. The getClass call makes a failed
               // task with no exception throw NullPointerException here.
               if (!task.isSuccessful()) {
                   Exception exception = task.getException();
                   exception.getClass();
                   uploadTask = Tasks.forException(exception);
               } else {
                   upload.UploadInfo uploadInfo = (upload.UploadInfo) task.getResult();
                   // The endpoint is first turned into the upload target by urlFor(). The third
                   // slot is passed through untyped.
                   uploadTask = baseUploader.upload(
                       baseUploader.urlFor(endpoint),
                       third,
                       uploadInfo,
                       progressCallback
                   );
               }
               return uploadTask;
           }

           // Any kind other than 2, including 0 and negative values, takes this branch.
           default: {
               upload.HttpUploader resumableUploader = (upload.HttpUploader) first;
               URL uploadUrl = (URL) second;
               upload.UploadProgressListener progressCallback = (upload.UploadProgressListener) fourth;
               Task uploadTask;
               // Same failure handling as kind 2: the original exception is forwarded unchanged.
               if (!task.isSuccessful()) {
                   Exception exception = task.getException();
                   exception.getClass();
                   uploadTask = Tasks.forException(exception);
               } else {
                   upload.UploadInfo uploadInfo = (upload.UploadInfo) task.getResult();
                   uploadTask = resumableUploader.upload(
                       uploadUrl,
                       third,
                       uploadInfo,
                       progressCallback
                   );
               }
               return uploadTask;
           }
       }
   }
}
