/*
 * Requests update info on the IO dispatcher, publishing returned data to the view model's live
 * data on success and showing a short toast otherwise.
 */
package app.viewmodel.coroutines

import com.dormevo.calculator.dawdler.bean.UpdateRequest
import com.dormevo.calculator.dawdler.bean.base.ResultData
import com.dormevo.calculator.dawdler.util.ToastUtils
import com.dormevo.calculator.dawdler.vm.MainViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetMainUpdateCoroutine(
  private val viewModel: MainViewModel, private val body: UpdateRequest
) {
  suspend operator fun invoke() {
    val result = withContext(Dispatchers.IO) {
      viewModel.repository.fetchUpdate(body)
    }

    if (result is ResultData.Success) {
      // Executed back on the caller's dispatcher once the IO block returns, not on IO.
      viewModel.liveData.value = result.data
    } else {
      // Any non-success result is reported as "already up to date"
      ToastUtils.showShort("您已是最新版本")
    }
  }
}
