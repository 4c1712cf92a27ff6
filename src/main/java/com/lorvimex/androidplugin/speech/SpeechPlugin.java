/*
 * Gives Unity code static access to the speech fragment. The constructor captures
 * UnityPlayer.currentActivity, and init attaches a new SpeechController to it. Each later call is
 * posted to that activity's UI thread, where the controller is used; posts made from another
 * thread run in order, so calls made after init find the fragment in place. The static isDebug
 * flag is passed into each start call and gates the toasts here. Only checkSpeechRecognizer
 * returns a value, and it blocks its caller until the UI thread answers.
 */
package com.lorvimex.androidplugin.speech;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class SpeechPlugin {

    /**
     * Set only by the constructor, so an instance must be created before any static method runs;
     * all of them use it directly.
     */
    private static Activity activity;
    /**
     * Null until the init runnable has run; each init replaces it with a new fragment.
     */
    private static SpeechController speechController;
    /**
     * Starts true, so toasts appear until SetDebug(0) is called.
     */
    private static boolean isDebug = true;

    public SpeechPlugin() {
        activity = UnityPlayer.currentActivity;
    }

    /**
     * Zero turns debug off; any other value turns it on and shows a toast, so 2 shows "enable
     * debug 2".
     */
    public static void SetDebug(final int val) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(val == 0) {
                    isDebug = false;
                }else{
                    isDebug = true;
                    Toast.makeText(activity, "[SpeechPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void init() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The fragment is attached by commit, run at once here. Its onActivityCreated,
                // and so the recognizer, only exist after the transaction runs, and calls made
                // right after init need them.
                speechController = new SpeechController();
                activity.getFragmentManager().beginTransaction()
                        .add(speechController, "speechController")
                        .commit();
                activity.getFragmentManager().executePendingTransactions();

                if(isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] init", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The setters here only store flags in the controller; the flags take effect at the next start
     * call.
     */
    public static void setCallingPackage(final String val) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.setCallingPackage(val);
                if(isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] setCallingPackage " + val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void enableModal(final boolean val) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.setModal(val);
                if(isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] enableModal " + val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void enableOffline(final boolean val) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.setOffline(val);
                if(isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] enableOffline " + val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void enablePartialResult(final boolean val) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.setPartialResult(val);
                if(isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] enablePartialResult " + val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The callable runs on the UI thread while the caller waits in futureTask.get(). When called
     * from the UI thread itself, runOnUiThread runs the task at once, so get returns without
     * waiting.
     */
    public static boolean checkSpeechRecognizer() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] checking SpeechRecognizer...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        FutureTask<Boolean> futureTask = new FutureTask<>(
                new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        return speechController.checkSupport(isDebug);
                    }
                });

        activity.runOnUiThread(futureTask);
        try {
            // An interruption, or an exception thrown inside checkSupport, ends in the false
            // returned below.
            return futureTask.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The listener is kept only if the controller's permission check passes at the moment the
     * runnable runs.
     */
    public static void setSpeechEventListener(final ISpeech ispeech) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.setSpeechEventListener(ispeech);
                if(isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] setSpeechEventListener", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void checkLanguageDetails() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.checkLanguageDetails();
                if(isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] checkLanguageDetails", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * numberOfResults becomes EXTRA_MAX_RESULTS; isDebug is read when the runnable runs, not when
     * this method is called.
     */
    public static void startListening(final int numberOfResults) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.startListening(numberOfResults, isDebug);
                if(isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] startListening", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * minimumSpeechLength and speechWaitingTime are passed in milliseconds to the controller's
     * timing extras.
     */
    public static void startListeningWithExtraSetting(final int numberOfResults,final int minimumSpeechLength,final int speechWaitingTime) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.startListeningWithExtraSetting(numberOfResults,minimumSpeechLength,speechWaitingTime, isDebug);
                if(isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] startListening", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void startListeningWithExtraLanguage(final int numberOfResults, final String extraLanguage) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.startListeningWithExtraLanguage(numberOfResults, extraLanguage, isDebug);
                if(isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] startListeningWithExtraLanguage", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void startListeningWithHackExtraLanguage(final int numberOfResults, final String extraLanguage) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.startListeningWithHackExtraLanguage(numberOfResults, extraLanguage, isDebug);
                if(isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] startListeningWithExtraLanguage", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void cancel() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.cancel();
                if(isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] cancel", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void stopCancel() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.stopCancel();
                if(isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] stopCancel", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void stopListening() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.stopListening();
                if(isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] removeListener", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Destroys the recognizer but leaves the fragment attached; a later init attaches a new
     * fragment with a new recognizer.
     */
    public static void destroySpeechController(){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.destroySpeechController();
                if(isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] destroySpeechController", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
