package com.dormevo.calculator.dawdler.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dormevo.calculator.dawdler.bean.FeedbackBean

class FeedbackViewModel : ViewModel() {
    val repository = ApiRepository()

    /** The server's reply to the feedback sent. */
    val liveData = MutableLiveData<FeedbackBean>()
}
