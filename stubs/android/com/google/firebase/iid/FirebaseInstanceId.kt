// Stand-in for Firebase instance IDs (com.google.firebase:firebase-iid, which needs Google Play
// services and Google's servers): the instance ID is a completed Task of a token made once per
// install and kept in the app's preferences.
package com.google.firebase.iid

import android.app.ActivityThread
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstanceId private constructor() {

    val instanceId: Task<InstanceIdResult>
        get() {
            val preferences = ActivityThread.currentApplication()
                .getSharedPreferences("firebase_iid", Context.MODE_PRIVATE)
            val token = preferences.getString("token", null)
                ?: UUID.randomUUID().toString().also { preferences.edit().putString("token", it).apply() }
            return Tasks.forResult(InstanceIdResult(token))
        }

    companion object {
        private val instance = FirebaseInstanceId()

        /**
         * Needs no initialized FirebaseApp, unlike the real getInstance, which throws.
         */
        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
    }
}
