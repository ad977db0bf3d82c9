package com.drarilio.sms_sender_002

import java.io.IOException
import java.net.ServerSocket
import java.net.Socket
import org.junit.rules.ExternalResource

/** Runs stubs/server.py, with its data made anew, on a free port for one test and points the app at it. */
class StubServer : ExternalResource() {
    private lateinit var process: Process

    override fun before() {
        // Binding port 0 picks a free port, which is released for the server to take.
        val port = ServerSocket(0).use {it.localPort}
        process = ProcessBuilder("python3", "stubs/server.py", "$port").redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        gvServerURL = "http://127.0.0.1:$port/"
        // The globals outlive a test in one JVM, so each test starts from these values.
        gvSessionID = ""
        gvStartTime = 0
        setGvAutoSend(1)
        setGvMessageErrorAS("")
        // Up to 100 tries 50 ms apart, about 5 seconds; if the port never opens, it returns
        // anyway.
        repeat(100) {
            try {
                Socket("127.0.0.1", port).close()
                return
            } catch (e: IOException) {
                Thread.sleep(50)
            }
        }
    }

    override fun after() = process.destroy()
}
