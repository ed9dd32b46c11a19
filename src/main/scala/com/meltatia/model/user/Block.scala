package com.meltatia.model.user

object Block {
  /** Number of block ids visited by map */
  val count: Int = 256

  /** Applies f to every block id and drops null results */
  def map[T <: Any](f: (Int) => T): List[T] = {
    var results = List[T]()
    for (blockId <- 0 until count) {
      // Prepending reverses order, so results run from block id 255 down to 0.
      val result = f(blockId) :: results
      results = result
    }
    results.filter((x: T) => x != null)
  }

}
