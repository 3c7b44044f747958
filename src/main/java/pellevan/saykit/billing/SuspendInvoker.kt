/*
 * Lets a SuspendTask be started with run, which only calls execute.
 */
package pellevan.saykit.billing

suspend fun SuspendTask.run() {
    execute()
}
