/*
 * Picks the first screen after startup from two SecurePrefs flags; a flag counts as set when its
 * stored string is anything but empty. Without the terms flag it opens TermsConditionActivity.
 * With the terms flag but no first-launch flag it opens WelcomeActivity. With both flags it posts
 * a SplashRedirect to run after 100 ms.
 */
package com.quamelor.onetouchUAT;

import android.content.Intent;
import android.os.Handler;

import com.quamelor.onetouchUAT.slider.WelcomeActivity;

import app.util.SecurePrefs;

public class StartupRouter implements Runnable {

                public final App.PlayIntegrityTask integrityTask;


                public StartupRouter(App.PlayIntegrityTask task) {
                    integrityTask=task;
                }

                @Override
                public void run() {

                    if(!SecurePrefs.getSecureString("isTermsConditionsReadedII",integrityTask.app.getApplicationContext()).equals("")) {
                        System.out.println("hasError1stif");
                        if (!SecurePrefs.getSecureString("isFirstTimeLaunchII",integrityTask.app.getApplicationContext()).equals("")) {
                            System.out.println("hasErrorwlselaunch");
                            // Unlike the other two paths, App.currentActivity is not finished
                            // here.
                            new Handler().postDelayed(new SplashRedirect(integrityTask.app), 100L);
                        } else {
                            System.out.println("hasError2ndif");
                            Intent intent = new Intent(App.currentActivity, WelcomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.currentActivity.startActivity(intent);
                            App.currentActivity.finish();
                        }
                    }  else {
                         System.out.println("hasErrorelseintent");
                          Intent intent = new Intent(integrityTask.app.appContext, TermsConditionActivity.class);
                          // The application context is not an activity, and Android requires
                          // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
                          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                          integrityTask.app.appContext.startActivity(intent);
                         App.currentActivity.finish();
                    }
                }

            }
