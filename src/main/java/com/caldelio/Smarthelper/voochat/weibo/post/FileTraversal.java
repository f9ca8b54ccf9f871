/*
 * One album folder that can be passed between Android components as a Parcel. writeToParcel and
 * the Parcel constructor must handle the fields in the same order, the name first and then the
 * path list.
 */
package com.caldelio.Smarthelper.voochat.weibo.post;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册文件夹：文件夹名及其中的图片路径
 */
public class FileTraversal implements Parcelable {

	public String fileName;
	public List<String> imagePaths = new ArrayList<>();

	public FileTraversal() {
	}

	protected FileTraversal(Parcel in) {
		fileName = in.readString();
		// The field initializer has already made imagePaths an empty list, so readStringList fills
		// that list in place.
		in.readStringList(imagePaths);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileName);
		dest.writeStringList(imagePaths);
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written into the parcel.
		return 0;
	}

	public static final Creator<FileTraversal> CREATOR = new Creator<FileTraversal>() {
		@Override
		public FileTraversal createFromParcel(Parcel in) {
			return new FileTraversal(in);
		}

		@Override
		public FileTraversal[] newArray(int size) {
			return new FileTraversal[size];
		}
	};
}
