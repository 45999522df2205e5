// Small replacement for RxPermissions, which no served registry has: asks the system for runtime
// permissions from a fragment and emits its answer as Permission on RxJava 2.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxPermissions(private val fragment: Fragment) {

    /** One Permission for all of them, granted only when every one is. */
    fun request(vararg permissions: String): Observable<Permission> {
        return requestEach(*permissions).toList()
            .map { list -> Permission(permissions.joinToString(), list.all { it.granted }) }
            .toObservable()
    }

    /** One Permission for each, in the order asked; those not yet granted are asked for. */
    fun requestEach(vararg permissions: String): Observable<Permission> {
        val context = fragment.requireContext()
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            return Observable.fromIterable(permissions.map { Permission(it, true) })
        }
        val manager = fragment.childFragmentManager
        val asker = manager.findFragmentByTag(TAG) as? RxPermissionsFragment
            ?: RxPermissionsFragment().also { manager.beginTransaction().add(it, TAG).commitNow() }
        val answers = permissions.map { asker.subjectFor(it, missing.contains(it)) }
        asker.requestPermissions(missing.toTypedArray(), REQUEST_CODE)
        return Observable.concat(answers)
    }

    /** Headless fragment that receives the system's answer to a permission request. */
    class RxPermissionsFragment : Fragment() {
        private val subjects = HashMap<String, PublishSubject<Permission>>()

        fun subjectFor(permission: String, asked: Boolean): Observable<Permission> {
            if (!asked) return Observable.just(Permission(permission, true))
            return subjects.getOrPut(permission) { PublishSubject.create() }
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            for (i in permissions.indices) {
                val subject = subjects.remove(permissions[i]) ?: continue
                subject.onNext(Permission(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED))
                subject.onComplete()
            }
        }
    }

    companion object {
        private const val TAG = "RxPermissions"
        private const val REQUEST_CODE = 42
    }
}
