/*
 * A plain ArrayList of QuestionPutRequestItem entries that starts empty and adds no behavior.
 */
package com.belrivik.myearthlink.presentation.multiFactorAuth.model

class QuestionPutRequest : ArrayList<QuestionPutRequestItem>()
