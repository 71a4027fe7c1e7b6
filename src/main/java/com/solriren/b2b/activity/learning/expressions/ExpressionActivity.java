/*
 * Inherits all behavior from BaseExpressionActivity unchanged and declares no members of its own.
 */
package com.solriren.b2b.activity.learning.expressions;

public class ExpressionActivity extends BaseExpressionActivity {

}
