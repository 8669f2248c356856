/*
 * Scales a view like ScaleAnimation and also moves it along a Bézier curve built from the control
 * points given to setPoints. On every frame the scale from the superclass is applied first, and
 * then the Bernstein-weighted sum of all points is appended as a translation. Points should be set
 * before initialize runs, because initialize rewrites each point's coordinates in place in the
 * caller's list.
 */
package com.zaltatro.community.discover;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用贝塞尔曲线计算动画
 */
public class BezierAnimation extends ScaleAnimation {
	// 贝塞尔曲线点
	private List points = new ArrayList();

	public BezierAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
		super(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);

	}

	public BezierAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		applyBezierOffset(interpolatedTime, t);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		for (int i = 0; i < points.size(); i++) {
			Point point = (Point) points.get(i);
			// resolveSize with ABSOLUTE hands the value back unchanged, so coordinates are treated
			// as pixel offsets.
			point.x = (int) resolveSize(ABSOLUTE, point.x, width, parentWidth);
			point.y = (int) resolveSize(ABSOLUTE, point.y, height, parentHeight);
		}
	}

	private void applyBezierOffset(float interpolatedTime, Transformation t) {
		int pointSize = points.size();
		float offsetX = 0;
		float offsetY = 0;
		for (int i = 0; i < points.size(); i++) {
			Point point = (Point) points.get(i);
			// With n points the curve has degree n-1. For example, with three points at t=0.5 the
			// weights are 0.25, 0.5 and 0.25.
			float bernsteinTerm = bernsteinTerm(pointSize - 1, i, interpolatedTime);
			offsetX += point.x * bernsteinTerm;
			offsetY += point.y * bernsteinTerm;
		}
		// postTranslate adds the offset after the scale matrix, so the offset itself is not
		// scaled.
		t.getMatrix().postTranslate(offsetX, offsetY);
	}

	/**
	 * 贝塞尔公式
	 */
	private float bernsteinTerm(int degree, int index, float fraction) {
		// Computes C(degree,index)·t^index·(1-t)^(degree-index). With degree 2, index 1 and t 0.5
		// this gives 2·0.5·0.5 = 0.5.
		return (float) (binomial(degree, index) * Math.pow(fraction, index) * Math.pow(1 - fraction, degree - index));
	}

	private float binomial(int n, int k) {
		// Divides whole-number factorials, for example 3!/(1!·2!) = 6/2 = 3.
		return factorial(n) / (factorial(k) * factorial(n - k));
	}

	/**
	 * 阶乘
	 */
	private int factorial(int n) {
		int result = 1;
		for (int i = 1; i <= n; ++i) {
			result *= i;
		}
		return result;
	}

	/**
	 * 设置贝塞尔曲线点
	 * 
	 * @param points
	 */
	public void setPoints(List points) {
		this.points = points;
	}

}
