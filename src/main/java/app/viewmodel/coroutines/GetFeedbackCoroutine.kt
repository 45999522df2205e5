/*
 * Fetches feedback on the IO dispatcher and publishes the data to the view model's live data only
 * on success.
 */
package app.viewmodel.coroutines

import com.dormevo.calculator.dawdler.bean.FeedbackBean
import com.dormevo.calculator.dawdler.bean.base.ResultData
import com.dormevo.calculator.dawdler.vm.FeedbackViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetFeedbackCoroutine(
  private val viewModel: FeedbackViewModel, private val bean: FeedbackBean
) {
  suspend operator fun invoke() {
    val result = withContext(Dispatchers.IO) {
      viewModel.repository.fetchFeedback(bean)
    }

    if (result is ResultData.Success) {
      // Runs after withContext returns, so this assignment happens on the caller's dispatcher.
      viewModel.liveData.value = result.data
    }
  }
}
