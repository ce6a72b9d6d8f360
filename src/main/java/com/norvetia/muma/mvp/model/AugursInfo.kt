/*
 * Holds one read-only record of twenty-one values, with no behaviour beyond what Kotlin generates
 * for data classes.
 */
package com.norvetia.muma.mvp.model

/**
 * Equality, hashCode, toString, copy and component1 through component21 are generated from every
 * constructor property in declaration order, so reordering the parameters changes what
 * destructuring returns. All types are non-nullable.
 */
data class AugursInfo(val id: Int,
                      val userId: Int,
                      val faceUrl: String,
                      val horoscope: String,
                      val nickName: String,
                      val online: String,
                      val majorType: String,
                      val majorTypeStr: String,
                      val sentence: String,
                      val tags: String,
                      val nums: Int,
                      val score: Float,
                      val quality: Float,
                      val rate: Float,
                      val attitude: String,
                      val price: Float,
                      val goodAt: String,
                      val secondType: String,
                      val experience: String,
                      val summary: String,
                      val onlineStr: String)
