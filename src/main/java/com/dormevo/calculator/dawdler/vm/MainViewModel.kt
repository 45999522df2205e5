package com.dormevo.calculator.dawdler.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MainViewModel : ViewModel() {
    val repository = ApiRepository()

    /** The newer version code the server offers. */
    val liveData = MutableLiveData<Int>()
}
