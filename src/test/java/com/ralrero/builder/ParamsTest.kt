package com.ralrero.builder

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParamsTest {

    class Request : Params()

    class RequestBuilder : Params.Builder<RequestBuilder, Request>() {
        override fun create() = Request()

        fun with(key: String, value: Any) = put(key, value)
    }

    @Test
    fun builderPutsValuesIntoOneInstanceUntilBuildHandsItOut() {
        val builder = RequestBuilder()
        val first = builder.with("word", "study").with("count", 2).build()

        val json = first.toJson()
        assertEquals("study", json.getString("word"))
        assertEquals(2, json.getInt("count"))

        val second = builder.with("word", "stop").build()
        assertNotSame(first, second)
        assertEquals("stop", second.toJson().getString("word"))
        assertFalse(second.toJson().has("count"))
        assertEquals("study", first.toJson().getString("word"))
    }
}
