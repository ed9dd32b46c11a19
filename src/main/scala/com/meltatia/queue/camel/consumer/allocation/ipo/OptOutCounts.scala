package com.meltatia.queue.camel.consumer.allocation.ipo

/**
 * Pairs the numbers of active and passive IPO opt-outs handled in one run.
 */
case class OptOutCounts (active:Int, passive:Int)
