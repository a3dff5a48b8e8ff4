package io.karn.grid.ext

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

private val singleIoWorkerDispatcher = Dispatchers.IO.limitedParallelism(1)

/**
 * One shared IO worker: what runs on it runs one task at a time.
 */
val Dispatchers.singleIoWorker: CoroutineDispatcher
    get() = singleIoWorkerDispatcher
