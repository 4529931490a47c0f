/*
 * Keeps pending image tasks in a singly linked list ordered by when, guarded by the queue's
 * monitor. dequeue blocks until seek finds a runnable task. enqueue and poke each wake one waiting
 * thread so it scans again. seek picks tasks by the state of their context, and along the way
 * drops and recycles tasks whose context is in state 0. remove and clear unlink tasks and recycle
 * them.
 */
package com.garlavo.common.connection.image;

class ImageTaskQueue {

	private ImageTask mHeader;
	private ImageTask mTailer;

	/**
	 * A wakeup does not guarantee a task is available, so seek runs again after every wait. An
	 * interrupt during wait ends the call with InterruptedException.
	 */
	ImageTask dequeue() throws InterruptedException {
		final ImageTaskQueue queue = this;
		while (true) {
			synchronized (queue) {
				// seek.
				final ImageTask item = seek();
				if (item != null) {
					return item;
				}

				queue.wait();
			}
		}
	}

	void enqueue(ImageTask task) {
		final ImageTaskQueue queue = this;
		synchronized (queue) {
			final ImageTask header = mHeader;
			final ImageTask tailer = mTailer;
			if (header == null) {
				mTailer = task;
				mHeader = task;
				task.next = null;
			} else if (tailer.when > task.when) {
				ImageTask current = header;
				ImageTask prior = null;
				final long w = task.when;
				do {
					// an queue ordered by "when".
					if (current.when > w) {
						break;
					}

					prior = current;
					current = current.next;
				} while (null != current);
				task.next = current;
				if (null == prior) {
					mHeader = task;
				} else {
					prior.next = task;
				}

				if (null == current) {
					mTailer = task;
				}
			} else {
				mTailer = task;
				tailer.next = task;
				task.next = null;
			}

			queue.notify();
		}

	}

	void remove(ImageTaskContext context) {
		final ImageTaskQueue queue = this;
		synchronized (queue) {
			ImageTask header = mHeader;
			if (header != null) {
				ImageTask current = header;
				ImageTask prior = null;
				do {
					final ImageTask next = current.next;
					if (current.context == context) {
						if (prior == null) {
							header = next;
						} else {
							prior.next = next;
						}
						current.next = null;
						current.recycle();
					} else {
						prior = current;
					}
					current = next;
				} while (null != current);
				mHeader = header;
				// Once the loop ends, prior is the last node that was kept, or null if every node
				// was removed.
				mTailer = prior;
			}
		}
	}

	void clear() {
		final ImageTaskQueue queue = this;
		synchronized (queue) {
			ImageTask header = mHeader;
			while (header != null) {
				final ImageTask recycle = header;
				header = header.next;
				recycle.recycle();
			}

			mTailer = null;
			mHeader = null;
		}
	}

	/**
	 * Wakes one thread blocked in dequeue so that it scans again.
	 */
	void poke() {
		final ImageTaskQueue queue = this;
		synchronized (queue) {
			queue.notify();
		}
	}

	/**
	 * @return an available element.
	 */
	private ImageTask seek() {
		// Takes the first task whose context is null or in state 3; a state-3 task may be replaced
		// by a later one through prior. Tasks in other states are skipped. When nothing is taken,
		// the result comes from the saved state-2 candidate, or null.
		final ImageTask header = mHeader;
		if (header == null) {
			return null;
		}

		ImageTask current = header;
		ImageTask prior = null;
		ImageTask firstPriorCandidatePrior = null;
		ImageTask firstPriorCandidate = null;
		do {
			final ImageTaskContext context = current.context;
			if (context == null) {
				return extract(prior, current);
			}
			final int state = context.state();
			switch (state) {
			case 0: {
				// remove elements whose context is in state 0.
				final ImageTask next = current.next;
				if (null == prior) {
					mHeader = next;
				} else {
					prior.next = next;
				}

				if (null == next) {
					mTailer = prior;
				}

				current.recycle();
				current.next = null;
				current = next;
				break;
			}
			case 3: {
				return prior(prior, current, context);
			}
			default:
				// if same context is conflict, we seek up the first
				// in order to run it after in current and going circle.
				if (state == 2 && (firstPriorCandidate == null || (firstPriorCandidate.context != context))) {
					firstPriorCandidatePrior = prior;
					firstPriorCandidate = current;
				}
				prior = current;
				current = current.next;
				break;
			}
		} while (null != current);

		return firstPriorCandidate != null ? prior(firstPriorCandidatePrior, firstPriorCandidate, firstPriorCandidate.context) : null;
	}

	/**
	 * @return a task on this queue with prior value.
	 */
	private ImageTask prior(ImageTask prior, ImageTask candidate, ImageTaskContext candidateContext) {
		// Starting at the candidate, takes the first task of the same context that the context
		// accepts in prior. If none is accepted, the candidate itself is taken.
		ImageTask currentPrior = prior;
		ImageTask current = candidate;
		do {
			final ImageTaskContext context = current.context;
			if (context == candidateContext && context.prior(current)) {
				break;
			}
			currentPrior = current;
			current = current.next;
		} while (null != current);

		// use candidate with prior task.
		return extract(current != null ? currentPrior : prior, current != null ? current : candidate);
	}

	/**
	 * Extract a task from this queue.
	 */
	private ImageTask extract(ImageTask prior, ImageTask current) {
		final ImageTask next = current.next;
		if (null == prior) {
			mHeader = next;
		} else {
			prior.next = next;
		}

		// If the removed task was last, the tail moves back to its predecessor.
		if (null == next) {
			mTailer = prior;
		}

		current.next = null;
		return current;
	}
}
